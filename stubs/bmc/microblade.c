/*
 * Stand-in for a MicroBlade CMM's OEM commands, part of the BMC stand-in's module (oem.c), for
 * the instances named mb<N> only (start.sh: mb1 127.0.0.5, mb2 127.0.0.6). NetFn 30h, as
 * IPMIOEMPortServiceCommand and IPMICMMDiagCommand define them:
 *   70h get service port, data[0] service: 2 (KVM) -> port LSB, MSB: KVM_PORT, where the CMM's
 *       web stand-in (stubs/cmmweb, started by start.sh with the same port) takes connections;
 *       other services CC CCh
 *   71h run CMM diagnostic, data[0] test: 1 IPMB to the nodes, 2 I2C to the power supplies, 3 I2C
 *       to the fan modules -> 0 passed, else the first device not reached. The results are kept
 *       per instance: mb2's fan bus does not reach fan module 2.
 */
#include <string.h>
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>

#define KVM_PORT 5901

static unsigned char diag_result[3];

static void
get_service_port(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
                 unsigned int *rdata_len, void *cb_data)
{
    if (msg->len < 1 || msg->data[0] != 2) {
        rdata[0] = msg->len < 1 ? 0xC7 : 0xCC;
        *rdata_len = 1;
        return;
    }
    rdata[0] = 0;
    rdata[1] = KVM_PORT & 0xFF;
    rdata[2] = KVM_PORT >> 8;
    *rdata_len = 3;
}

static void
run_cmm_diagnostic(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
                   unsigned int *rdata_len, void *cb_data)
{
    if (msg->len < 1 || msg->data[0] < 1 || msg->data[0] > 3) {
        rdata[0] = msg->len < 1 ? 0xC7 : 0xCC;
        *rdata_len = 1;
        return;
    }
    rdata[0] = 0;
    rdata[1] = diag_result[msg->data[0] - 1];
    *rdata_len = 2;
}

int
microblade_init(sys_data_t *sys, const char *options)
{
    const char *name = options ? strstr(options, "name=") : NULL;
    int rv = 0;

    if (!name || strncmp(name + 5, "mb", 2) != 0)
        return 0;
    if (strncmp(name + 5, "mb2", 3) == 0)
        diag_result[2] = 2;
    rv |= ipmi_emu_register_cmd_handler(0x30, 0x70, get_service_port, NULL);
    rv |= ipmi_emu_register_cmd_handler(0x30, 0x71, run_cmm_diagnostic, NULL);
    return rv;
}
